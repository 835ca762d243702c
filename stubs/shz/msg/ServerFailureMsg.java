// Stand-in for the maker's core library, which can't be had.
package shz.msg;

import shz.PRException;

public final class ServerFailureMsg {
    private ServerFailureMsg() {
    }

    public static void requireNon(boolean condition, String message) {
        if (condition) throw new PRException(message);
    }
}
