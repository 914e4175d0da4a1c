package unnamed;

/**
 * A sink, as the caller hands it in.
 */
public interface Sink {
}
