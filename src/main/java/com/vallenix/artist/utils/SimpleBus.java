package com.vallenix.artist.utils;

import android.os.Handler;
import android.util.Log;

import com.vallenix.artist.YalaApplication;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A simple EventBus-like implementation that here to allow loose coupling between modules
 * 
 * 
 */
public class SimpleBus {

	/* Members */
	private final ConcurrentMap<Class<?>, ConcurrentMap<Class<?>, Object>> handlerMap;
	private final ConcurrentMap<Class<?>, Object> invocatorCacheAsync;
	private final ConcurrentMap<Class<?>, Object> invocatorCacheSync;
	private final Handler handler;
	private final InvocationHandler eventInvocatorAsync;
	private final InvocationHandler eventInvocatorSync;

	/**
	 * Allocate bus
	 */
	public SimpleBus() {
		// Handlers are keyed first by message interface, then by handler class, so at most one
		// handler per concrete class is kept for each message type.
		this.handlerMap = new ConcurrentHashMap<Class<?>, ConcurrentMap<Class<?>, Object>>();
		this.invocatorCacheAsync = new ConcurrentHashMap<Class<?>, Object>();
		this.invocatorCacheSync = new ConcurrentHashMap<Class<?>, Object>();
		// Asynchronous invocations are posted to this handler, so they run on whatever thread that
		// handler's looper serves.
		this.handler = YalaApplication.getHandler();
		this.eventInvocatorAsync = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Returns null right away, so async proxies only suit methods returning void or an
				// object type; a primitive return would fail on unboxing.
				handler.post(new InvokeHandler(method, args));
				return null;
			}
		};
		this.eventInvocatorSync = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				new InvokeHandler(method, args).run();
				return null;
			}
		};
	}

	/**
	 * Add handler for messages passed to this bus
	 * 
	 * @param handler Event or message handler
	 */
	public void addHandler(Object handler) {
		// Registers the handler under every interface returned for its class, so one call covers
		// each message type it implements.
		Class<?>[] classes = MiscUtils.getInterfaces(handler.getClass());
		for (Class<?> cls : classes) {
			addHandler(handler, cls);
		}
	}

	/**
	 * Add handler for messages of a certain type passed to this bus
	 * 
	 * @param handler Event or message handler
	 * @param messageType Message type
	 */
	public void addHandler(Object handler, Class<?> messageType) {
		// Verify classes
		messageType.cast(handler);

		// The lock makes the get-then-put of a new inner map atomic, so two callers cannot each
		// create a map for the same type and lose one.
		synchronized (handlerMap) {
			// Create map for this event type
			ConcurrentMap<Class<?>, Object> handlers = handlerMap.get(messageType);
			if (handlers == null) {
				handlers = new ConcurrentHashMap<Class<?>, Object>();
				handlerMap.put(messageType, handlers);
			}

			// Add handler
			handlers.put(handler.getClass(), handler);
		}
	}

	/**
	 * Remove handler
	 * 
	 * @param handler Event handler
	 */
	public void removeHandler(Object handler) {
		Class<?>[] classes = MiscUtils.getInterfaces(handler.getClass());
		for (Class<?> cls : classes) {
			removeHandler(handler, cls);
		}
	}

	/**
	 * Remove handler for a certain message type
	 * 
	 * @param handler Event handler
	 */
	public void removeHandler(Object handler, Class<?> messageType) {
		// Verify classes
		messageType.cast(handler);

		synchronized (handlerMap) {
			// Remove handler
			ConcurrentMap<Class<?>, Object> handlers = handlerMap.get(messageType);
			if (handlers != null) {
				// Removal goes by class, not by instance, so removing any instance of a class
				// drops whichever one is registered.
				handlers.remove(handler.getClass());
			}
		}
	}

	/**
	 * Get message invocator for a certain message type
	 * 
	 * @param messageType Type of message or event
	 * @param async TRUE for asynchronous execution, FALSE for direct execution
	 * @return Invocator
	 */
	@SuppressWarnings("unchecked")
	public <T> T getInvocator(Class<T> messageType, boolean async) {
		Map<Class<?>, Object> cache = async ? invocatorCacheAsync : invocatorCacheSync;

		Object invocator = cache.get(messageType);
		// Two threads may both miss here and build separate proxies; the later put wins and both
		// proxies behave the same.
		if (invocator == null) {
			// Create proxy
			ClassLoader clsLoader = messageType.getClassLoader();
			// The message type must be an interface, or the proxy cannot be created.
			invocator = Proxy.newProxyInstance(clsLoader, new Class<?>[] { messageType }, async ? eventInvocatorAsync : eventInvocatorSync);
			cache.put(messageType, invocator);
		}
		return messageType.cast(invocator);
	}

	/**
	 * Clear handlers
	 */
	public void clear() {
		// Existing proxies handed out earlier keep working, since they look up handlers at call
		// time.
		handlerMap.clear();
		invocatorCacheAsync.clear();
		invocatorCacheSync.clear();
	}

	/* Event invoke handler */
	private final class InvokeHandler implements Runnable {

		/* Constructor */
		public InvokeHandler(Method method, Object[] args) {
			this.methodName = method.getName();
			this.argTypes = method.getParameterTypes();
			this.args = args;
			this.messageType = method.getDeclaringClass();
		}

		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			// Collect handlers
			Map<Class<?>, Object> handlers = handlerMap.get(messageType);
			Collection<Object> instances = null;
			if (handlers == null) instances = Collections.emptyList();
			else instances = handlers.values();

			// Invoke handlers
			if (instances != null) {
				for (Object inst : instances) {
					try {
						// Looks the method up by name and parameter types on the handler's class,
						// so a handler lacking a public match is logged and skipped.
						Method method = inst.getClass().getMethod(methodName, argTypes);
						method.invoke(inst, args);
					} catch (Exception x) {
						// One failing handler does not stop the rest from being invoked.
						Log.e(SimpleBus.class.getSimpleName(), "Error in handler", x);
					}
				}
			}
		}

		/* Members */
		private final String methodName;
		private final Class<?>[] argTypes;
		private final Object[] args;
		private final Class<?> messageType;
	}
}
