// Stand-in for the maker's core library, which can't be had.
package shz;

public class PRException extends RuntimeException {
    public PRException(String message) {
        super(message);
    }

    public PRException(Throwable cause) {
        super(cause);
    }

    public static PRException of(Throwable cause) {
        return new PRException(cause);
    }
}
