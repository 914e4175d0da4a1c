/*
 * A key with a name; DEFAULT is the shared instance named "default". Keys compare by reference
 * because equals is not overridden.
 */
package unnamed;

public final class ServiceKey {
    public static final ServiceKey DEFAULT = new ServiceKey("default");

    public final String name;

    public ServiceKey(String name) {
        this.name = name;
    }
}
