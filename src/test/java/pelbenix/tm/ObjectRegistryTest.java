/*
 * Checks, in one test, how a registry maps objects to long handles and back: null maps to zero, an
 * object keeps one nonzero handle until it is removed, and after removal it receives a new handle.
 */
package pelbenix.tm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * The rules of the JVM handle registry.
 */
class ObjectRegistryTest {

    @Test
    void handlesFollowTheRegistrysRules() {
        ObjectRegistry<Object> registry = new ObjectRegistry<>();
        assertEquals(0, registry.toObjectHandle(null));
        assertNull(registry.fromObjectHandle(0));

        Object object = new Object();
        long handle = registry.toObjectHandle(object);
        assertNotEquals(0, handle);
        assertEquals(handle, registry.toObjectHandle(object));
        // A second, distinct object must get a different handle, so handles are per object rather
        // than shared.
        assertNotEquals(handle, registry.toObjectHandle(new Object()));
        assertSame(object, registry.fromObjectHandle(handle));

        registry.remove(handle, object);
        assertNull(registry.fromObjectHandle(handle));
        long fresh = registry.toObjectHandle(object);
        assertNotEquals(handle, fresh);
        assertSame(object, registry.fromObjectHandle(fresh));
    }

}
