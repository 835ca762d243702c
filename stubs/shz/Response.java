// Stand-in for the maker's core library, which can't be had.
package shz;

public class Response<T> {
    private final T payload;

    private Response(T payload) {
        this.payload = payload;
    }

    public static <T> Response<T> ok(T payload) {
        return new Response<>(payload);
    }

    public T getPayload() {
        return payload;
    }
}
