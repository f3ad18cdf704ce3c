package com.dorsarex.mishistore.utils;

import com.dorsarex.mishistore.network.NetService;

import java.io.IOException;
import java.util.Properties;

public class Factory {
	/**
	 * Created eagerly, so the properties file is read once when the class loads.
	 */
	private static Factory factory = new Factory();
	private static Properties properties;
	private Factory() {
		properties = new Properties();
		try {
			properties.load(Factory.class.getClassLoader().getResourceAsStream("netService.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static Factory getFactory(){
		return factory;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T newInstance(Class<? extends NetService> clazz){
		T instance = null;
		try {
			String className = properties.getProperty(clazz.getSimpleName());
			instance=(T) Class.forName(className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	
}
