package zml.lib.serialization;

import java.util.logging.Logger;

import com.esotericsoftware.kryo.kryo5.Kryo;

/**
 * Registers a module's classes with a Kryo instance that the storing program hands in.
 */
public interface KryoRegistrar {

	Logger LOGGER = Logger.getLogger(KryoRegistrar.class.getName());

	/**
	 * Registers every class of the module with the given Kryo.
	 *
	 * @throws ClassNotFoundException when a class looked up by name is not on the classpath
	 */
	void registerClasses(Kryo kryo) throws ClassNotFoundException;

	/**
	 * Registers one class with the given Kryo.
	 */
	default void register(Class<?> type, Kryo kryo) {
		// Kryo gives each class the next free registration id, so writing and reading must
		// register classes in the same order.
		kryo.register(type);
	}
}
