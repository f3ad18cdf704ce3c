/*
 * Eagerly built singleton that reads netService.properties, mapping a NetService subtype's simple
 * name to an implementation class name, and creates that class by reflection.
 */
package com.dorsarex.mishistore.utils;

import com.dorsarex.mishistore.network.NetService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Factory {
	private static Factory factory = new Factory();
	/**
	 * Has no initializer, so the value assigned while building factory is not reset afterwards.
	 */
	private static Properties properties;
	private Factory() {
		properties = new Properties();
		try (InputStream in = Factory.class.getClassLoader().getResourceAsStream("netService.properties")) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Factory getFactory(){
		return factory;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T newInstance(Class<? extends NetService> clazz){
		try {
			String className = properties.getProperty(clazz.getSimpleName());
			return (T) Class.forName(className).newInstance();
		} catch (Exception e) {
			// A missing key gives a null name, so Class.forName fails and ends up here.
			throw new IllegalStateException("No " + clazz.getSimpleName() + " implementation in netService.properties", e);
		}
	}
	
	
}
