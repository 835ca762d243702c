/*
 * Wraps each HTTP request so its whole body is copied into memory before the chain runs. Every
 * later call to getInputStream or getReader then starts a new stream over those same bytes. This
 * lets a body argument resolver and the handler each read the full body. Requests that are not
 * HTTP pass through unwrapped.
 */
package shz.spring.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;
import org.springframework.web.util.WebUtils;

/**
 * Reads an HTTP request's body once and hands on a request whose body can be read again and again.
 */
public class ReusableRequestFilter implements Filter {
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The wrapper is built before chain.doFilter, so its constructor has already drained the
        // original stream. Everything further down the chain must read through the wrapper.
        chain.doFilter(request instanceof HttpServletRequest ? new ReusableRequest((HttpServletRequest) request) : request, response);
    }

    private static final class ReusableRequest extends HttpServletRequestWrapper {
        private final byte[] body;

        ReusableRequest(HttpServletRequest request) throws IOException {
            super(request);
            // Reads the original stream to its end once; an empty body gives an empty array.
            body = StreamUtils.copyToByteArray(request.getInputStream());
        }

        @Override
        public ServletInputStream getInputStream() {
            // A new ByteArrayInputStream on each call makes every call start again at the first
            // byte.
            ByteArrayInputStream in = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    // True once every copied byte is read, and at once for an empty body.
                    return in.available() == 0;
                }

                @Override
                public boolean isReady() {
                    // The bytes are already in memory, so a read never blocks.
                    return true;
                }

                @Override
                public void setReadListener(ReadListener listener) {
                    // Non-blocking reads with a listener are not offered; callers get
                    // UnsupportedOperationException.
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read() {
                    // Gives -1 once the copy is exhausted, as InputStream.read requires.
                    return in.read();
                }
            };
        }

        @Override
        public BufferedReader getReader() {
            String encoding = getCharacterEncoding();
            // Decodes with the charset the request declares, falling back to
            // WebUtils.DEFAULT_CHARACTER_ENCODING, which is ISO-8859-1, when none is set.
            return new BufferedReader(new InputStreamReader(getInputStream(), Charset.forName(encoding == null ? WebUtils.DEFAULT_CHARACTER_ENCODING : encoding)));
        }
    }
}
