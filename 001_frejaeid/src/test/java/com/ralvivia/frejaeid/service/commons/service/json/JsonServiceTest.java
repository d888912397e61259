/*
 * Round-trips one Order through JSON text, JSON bytes and YAML, using the service returned by
 * JsonServiceFactory after provider registration. The assertions show that a null field is left
 * out of JSON but written as null in YAML. They also show that unknown JSON properties are ignored
 * and that Instant and LocalDate values come back unchanged. A value that cannot be read fails
 * with FrejaEidRuntimeException, whose message names both the input and the target class.
 */
package com.ralvivia.frejaeid.service.commons.service.json;

import com.ralvivia.frejaeid.commons.exception.FrejaEidException;
import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceApi;
import com.ralvivia.frejaeid.commons.service.json.JsonServiceFactory;
import com.ralvivia.frejaeid.service.commons.LibraryTestSetup;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * JSON and YAML through the registered JsonService.
 */
public class JsonServiceTest {

    /**
     * note is never set, so it shows how each format writes a null field.
     */
    public static class Order {
        public String id;
        public Instant created;
        public LocalDate due;
        public List<String> items;
        public String note;
    }

    private static JsonServiceApi json;

    @BeforeClass
    public static void register() throws FrejaEidException {
        LibraryTestSetup.registerProviders();
        json = JsonServiceFactory.getJsonService();
    }

    /**
     * Compares every field except note, which must come back null whether JSON dropped it or YAML
     * wrote it as null.
     */
    private static void assertSameOrder(Order expected, Order actual) {
        assertEquals(expected.id, actual.id);
        assertEquals(expected.created, actual.created);
        assertEquals(expected.due, actual.due);
        assertEquals(expected.items, actual.items);
        assertNull(actual.note);
    }

    @Test
    public void jsonAndYamlRoundTrips() {
        Order order = new Order();
        order.id = "o-1";
        // The nine fractional digits make the equality check fail if the Instant loses precision
        // anywhere on the way.
        order.created = Instant.parse("2024-05-01T10:15:30.123456789Z");
        order.due = LocalDate.of(2024, 6, 1);
        order.items = Arrays.asList("a", "b");

        String text = json.serializeToJson(order);
        assertFalse(text, text.contains("note"));
        // The replacement inserts an extra property after the opening brace; the one-line text has
        // exactly one brace, so deserialization must ignore the property.
        assertSameOrder(order, json.deserializeFromJson(text.replace("{", "{\"unknown\":true,"), Order.class));
        assertSameOrder(order, json.deserializeFromJson(text.getBytes(StandardCharsets.UTF_8), Order.class));

        String yaml = json.serializeToYaml(order);
        assertTrue(yaml, yaml.contains("note: null"));
        assertSameOrder(order, json.deserializeFromYaml(yaml, Order.class));
    }

    @Test
    public void unreadableInputNamesTheValueAndTheType() {
        try {
            // "soon" cannot be read as a LocalDate, so the whole value is rejected.
            json.deserializeFromJson("{\"due\":\"soon\"}", Order.class);
            fail();
        } catch (FrejaEidRuntimeException ex) {
            assertEquals("Failed to deserialize value {\"due\":\"soon\"} into object of class " + Order.class.getName(), ex.getMessage());
        }
    }
}
