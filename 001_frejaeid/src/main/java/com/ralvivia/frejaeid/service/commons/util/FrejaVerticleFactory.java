/*
 * Finds each concrete subclass of FrejaAbstractVerticle by scanning the classpath under the root
 * package and returns one fresh instance per class. Instances come from each class's no-argument
 * constructor. A single failure is logged and aborts the whole scan with a RuntimeException.
 */
package com.ralvivia.frejaeid.service.commons.util;

import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.service.commons.vertx.FrejaAbstractVerticle;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.reflections.Reflections;

public class FrejaVerticleFactory {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(FrejaVerticleFactory.class);

    public static List <FrejaAbstractVerticle> getFrejaVerticles() {
        // The root logger name doubles as the base package to scan, so verticles outside that
        // package are not found.
        return scanForFrejaVerticles(FrejaLoggerInitializator.ROOT_FREJAEID_LOGGER_NAME);
    }

    private static List <FrejaAbstractVerticle> scanForFrejaVerticles(String packageName) {
        Reflections reflections = new Reflections(packageName);

        List <FrejaAbstractVerticle> frejaVerticles = new ArrayList <FrejaAbstractVerticle>();
        Set <Class <? extends FrejaAbstractVerticle>> verticles = reflections.getSubTypesOf(FrejaAbstractVerticle.class);
        // Abstract subclasses are dropped because they cannot be instantiated. Collecting into a
        // set fixes no order, so the order of the returned list is unspecified.
        verticles = verticles.stream().filter(v -> !Modifier.isAbstract(v.getModifiers())).collect(Collectors.toSet());
        verticles.stream().forEach(v -> {
            try {
                frejaVerticles.add(v.newInstance());
            } catch (Exception ex) {
                LOG.error("Verticle {} could not be load",v.getCanonicalName());
                throw new RuntimeException("Verticle " + v.getCanonicalName() + " could not be load", ex);
            }
        });

        return frejaVerticles;
    }
}
