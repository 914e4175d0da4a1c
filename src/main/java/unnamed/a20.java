package unnamed;

/**
 * A lifecycle, as the caller hands it in.
 */
public interface a20 {
}
