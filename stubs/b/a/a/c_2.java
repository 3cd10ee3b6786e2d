/* Stand-in for Play in-app billing's result (see b_2): b() is failure, c() is success. */
package b.a.a;

public class c_2 {
    private final int mResponse;

    c_2(int response) { mResponse = response; }

    public boolean b() { return !c(); }

    public boolean c() { return mResponse == 0; }
}
