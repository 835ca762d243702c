// Stand-in for the maker's core library, which can't be had.
package shz;

/**
 * Implemented by an object that fills its own display fields when Help.translate reaches it.
 */
public interface Translatable {
    void translate();
}
