/*
 * Registers the settings resource class with the JAX-RS runtime under the enorelcc application
 * path, so its endpoints are served there.
 */
package com.lanvebex.enorelcc.rest;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import java.util.HashSet;
import java.util.Set;

@ApplicationPath("/resources/enorelcc")
public class ENORelCCConfig extends Application {

	public Set<Class<?>> getClasses() {
        Set<Class<?>> s = new HashSet<Class<?>>();
        s.add(ENORelCCServices.class);
        return s;
    }
}
