package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The keys of the services that can be looked up.
 */
public final class ServiceLocator {
    public static final ServiceLocator DEFAULT = new ServiceLocator(Collections.emptySet());

    public final Set<ServiceKey> keys;

    public ServiceLocator(Set<ServiceKey> keys) {
        this.keys = keys;
    }

    /** A locator that also has key. */
    public final ServiceLocator with(ServiceKey key) {
        Set<ServiceKey> withKey = new HashSet<>(keys);
        withKey.add(key);
        return new ServiceLocator(Collections.unmodifiableSet(withKey));
    }
}
