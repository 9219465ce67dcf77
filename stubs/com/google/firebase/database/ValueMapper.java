// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, turns Java
// values into tree values (objects by their public getters and fields) and tree values back into
// the types the app asks for (objects through their setters and public fields).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Converts between app objects and the database tree. toTree walks maps, collections and beans
 * down to Long, Double, String, Boolean and TreeMap nodes, dropping null children so that empty
 * objects vanish. fromTree rebuilds the requested type from such nodes. Both directions use the
 * per-class getters, setters and public fields that Bean collects and BEANS caches.
 */
final class ValueMapper {

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private ValueMapper() {
    }

    /** A Java value as a tree value: null, Long, Double, String, Boolean or a non-empty TreeMap. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Number) return FirebaseDatabase.number((Number) value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value.getClass().isArray()) {
            throw new DatabaseException("Arrays are not supported, use a List: " + value.getClass().getName());
        }
        TreeMap<String, Object> node = FirebaseDatabase.newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Map keys must be strings: " + e.getKey());
                String key = FirebaseDatabase.checkKey((String) e.getKey(), (String) e.getKey());
                putPresent(node, key, toTree(e.getValue()));
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) putPresent(node, String.valueOf(index++), toTree(item));
        } else {
            Bean bean = bean(value.getClass());
            if (bean.getters.isEmpty() && bean.fields.isEmpty()) {
                throw new DatabaseException("No properties to store found on " + value.getClass().getName());
            }
            try {
                for (Map.Entry<String, Field> e : bean.fields.entrySet()) putPresent(node, e.getKey(), toTree(e.getValue().get(value)));
                for (Map.Entry<String, Method> e : bean.getters.entrySet()) putPresent(node, e.getKey(), toTree(e.getValue().invoke(value)));
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DatabaseException("Could not read the properties of " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putPresent(Map<String, Object> node, String key, Object value) {
        if (value != null) node.put(key, value);
    }

    /** A tree value as type; null stays null. */
    static Object fromTree(Object value, Type type) {
        if (value == null) return null;
        Class<?> c = rawClass(type);
        if (c == Object.class) return plain(value);
        if (c == String.class) return expect(value, String.class, c);
        if (c == Boolean.class || c == boolean.class) return expect(value, Boolean.class, c);
        if (c == Integer.class || c == int.class) {
            Number n = expect(value, Number.class, c);
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                throw new DatabaseException("Number out of int range: " + n);
            }
            return n.intValue();
        }
        if (c == Long.class || c == long.class) {
            Number n = expect(value, Number.class, c);
            if (n.doubleValue() < Long.MIN_VALUE || n.doubleValue() > Long.MAX_VALUE) {
                throw new DatabaseException("Number out of long range: " + n);
            }
            return n.longValue();
        }
        if (c == Double.class || c == double.class) return expect(value, Number.class, c).doubleValue();
        if (c == Float.class || c == float.class) return expect(value, Number.class, c).floatValue();
        if (c.isEnum()) return enumValue(c, expect(value, String.class, c));
        if (c.isPrimitive() || c.isArray() || Number.class.isAssignableFrom(c) || c == Character.class) {
            throw new DatabaseException("Converting to " + c.getName() + " is not supported");
        }
        Map<?, ?> node = expect(value, Map.class, c);
        if (c.isAssignableFrom(ArrayList.class)) {
            List<Object> list = toList(node, typeArgument(type, 0));
            if (list == null) throw new DatabaseException("Expected a list, found an object with keys " + node.keySet());
            return list;
        }
        if (c.isAssignableFrom(HashMap.class)) {
            Map<String, Object> map = new HashMap<>();
            Type valueType = typeArgument(type, 1);
            for (Map.Entry<?, ?> e : node.entrySet()) map.put((String) e.getKey(), fromTree(e.getValue(), valueType));
            return map;
        }
        return toBean(node, c);
    }

    /** The children as a list when every key is an index and they fill at least half of it, else null. */
    private static List<Object> toList(Map<?, ?> node, Type itemType) {
        int max = -1;
        for (Object key : node.keySet()) {
            Integer index = FirebaseDatabase.intKey((String) key);
            if (index == null || index < 0) return null;
            max = Math.max(max, index);
        }
        if (max >= 2 * node.size()) return null;
        List<Object> list = new ArrayList<>();
        while (list.size() <= max) list.add(null);
        for (Map.Entry<?, ?> e : node.entrySet()) list.set(Integer.parseInt((String) e.getKey()), fromTree(e.getValue(), itemType));
        return list;
    }

    /** Leaves as they are, objects as HashMaps, array-like objects as ArrayLists. */
    private static Object plain(Object value) {
        if (!(value instanceof Map)) return value;
        Map<?, ?> node = (Map<?, ?>) value;
        List<Object> list = toList(node, Object.class);
        if (list != null) return list;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : node.entrySet()) map.put((String) e.getKey(), plain(e.getValue()));
        return map;
    }

    private static Object toBean(Map<?, ?> node, Class<?> c) {
        Object object;
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(c.getName() + " has no constructor without arguments");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName(), e);
        }
        Bean bean = bean(c);
        // A key with neither a setter nor a public field is dropped silently here. Firebase
        // instead logs a warning for it, or throws when the class is marked
        // @ThrowOnExtraProperties.
        for (Map.Entry<?, ?> e : node.entrySet()) {
            String key = (String) e.getKey();
            try {
                Method setter = bean.setters.get(key);
                Field field = bean.fields.get(key);
                if (setter != null) setter.invoke(object, fromTree(e.getValue(), setter.getGenericParameterTypes()[0]));
                else if (field != null) field.set(object, fromTree(e.getValue(), field.getGenericType()));
            } catch (IllegalAccessException | InvocationTargetException ex) {
                throw new DatabaseException("Could not set " + key + " on " + c.getName(), ex);
            }
        }
        return object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> c, String name) {
        try {
            return Enum.valueOf((Class) c, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("No constant " + name + " in " + c.getName());
        }
    }

    private static <T> T expect(Object value, Class<T> kind, Class<?> target) {
        if (!kind.isInstance(value)) {
            throw new DatabaseException("Can't convert a value of type " + value.getClass().getName() + " to " + target.getName());
        }
        return kind.cast(value);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }

    private static Bean bean(Class<?> c) {
        return BEANS.computeIfAbsent(c, Bean::new);
    }

    /** The properties of a class: public getters (getX, isX), setters (setX) and public fields. */
    private static final class Bean {
        final Map<String, Method> getters = new TreeMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new TreeMap<>();

        Bean(Class<?> c) {
            for (Method m : c.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic() || m.getDeclaringClass() == Object.class
                        || m.getDeclaringClass().getName().startsWith("android.")) continue; // e.g. Parcelable.getStability()
                String name = m.getName();
                Class<?> returns = m.getReturnType();
                if (m.getParameterCount() == 0 && name.startsWith("get") && name.length() > 3 && returns != void.class) {
                    getters.put(property(name.substring(3)), accessible(m));
                } else if (m.getParameterCount() == 0 && name.startsWith("is") && name.length() > 2
                        && (returns == boolean.class || returns == Boolean.class)) {
                    getters.put(property(name.substring(2)), accessible(m));
                } else if (m.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                    setters.put(property(name.substring(3)), accessible(m));
                }
            }
            for (Field f : c.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) fields.put(f.getName(), f);
            }
        }

        /** "NomeCliente" -> "nomeCliente", "URL" -> "url": the leading capitals in lower case. */
        private static String property(String name) {
            char[] chars = name.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
            return new String(chars);
        }

        /** Public methods of a class that is not public (or not exported) need this to be called. */
        private static Method accessible(Method m) {
            m.trySetAccessible();
            return m;
        }
    }
}
