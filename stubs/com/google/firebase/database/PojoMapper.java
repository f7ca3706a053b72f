// Stand-in for Firebase Realtime Database: converts between Java objects and the nodes of the
// in-process JSON tree. A class is written through its public bean getters (getX/isX) and public
// fields, and read back through a no-argument constructor, public setters (setX) and public
// fields, skipping members marked @Exclude (Kotlin classes whose constructor parameters all have
// defaults compile to that shape). Numbers are stored as Long or Double and converted to the
// declared type on read; List and Map element types come from the generic signature.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class PojoMapper {
    private static final String TAG = "FirebaseDatabase";
    private static final int MAX_DEPTH = 500;
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private PojoMapper() {
    }

    // ================================================================== Java object -> node

    static Object toNode(Object value) {
        return toNode(value, 0);
    }

    @SuppressWarnings("unchecked")
    private static Object toNode(Object value, int depth) {
        if (depth > MAX_DEPTH) throw new DatabaseException("Object nesting too deep (a cycle?)");
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Cannot store " + d);
            return d;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            TreeMap<String, Object> map = LocalTree.newMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be strings, got " + e.getKey());
                }
                Object child = toNode(e.getValue(), depth + 1);
                if (child != null) map.put((String) e.getKey(), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Any Collection, such as a Set, is written here as a map keyed "0", "1", … in iteration
        // order. Firebase serializes only a List and throws for other Collection types, asking for
        // a List instead.
        if (value instanceof Collection) {
            TreeMap<String, Object> map = LocalTree.newMap();
            int i = 0;
            for (Object element : (Collection<Object>) value) {
                Object child = toNode(element, depth + 1);
                if (child != null) map.put(Integer.toString(i), child);
                i++;
            }
            return map.isEmpty() ? null : map;
        }
        Class<?> cls = value.getClass();
        if (value instanceof Number || value instanceof Character || cls.isArray()) {
            throw new DatabaseException("Cannot store a value of " + cls.getName());
        }
        TreeMap<String, Object> map = LocalTree.newMap();
        for (Map.Entry<String, Property> e : bean(cls).properties.entrySet()) {
            Property p = e.getValue();
            Object propertyValue;
            try {
                if (p.getter != null) propertyValue = p.getter.invoke(value);
                else if (p.field != null) propertyValue = p.field.get(value);
                else continue;
            } catch (IllegalAccessException ex) {
                throw new DatabaseException("Cannot read " + e.getKey() + " of " + cls.getName(), ex);
            } catch (InvocationTargetException ex) {
                throw new DatabaseException("Getter of " + e.getKey() + " in " + cls.getName() + " threw", ex.getCause());
            }
            Object child = toNode(propertyValue, depth + 1);
            if (child != null) map.put(e.getKey(), child);
        }
        return map.isEmpty() ? null : map;
    }

    // ================================================================== node -> plain Java

    /** Map -> HashMap (or ArrayList when the keys are list indices), leaves as they are. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        List<Object> list = asList(map);
        if (list != null) {
            List<Object> out = new ArrayList<>(list.size());
            for (Object element : list) out.add(toPlain(element));
            return out;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    /** The children as a list (gaps as null) when every key is an index and most slots are used. */
    private static List<Object> asList(Map<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = LocalTree.asIndex(key);
            if (index == null) return null;
            max = Math.max(max, index);
        }
        if (max >= 2 * map.size()) return null;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) list.add(map.get(Integer.toString(i)));
        return list;
    }

    // ================================================================== node -> typed Java

    static Object convert(Object node, Type type) {
        return convert(node, type, "");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object node, Type type, String where) {
        if (node == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toPlain(node);
        if (raw == String.class) {
            if (node instanceof String) return node;
            throw mismatch(node, raw, where);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) return node;
            throw mismatch(node, raw, where);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            if (!(node instanceof Number)) throw mismatch(node, raw, where);
            return convertNumber((Number) node, raw, where);
        }
        if (raw.isEnum()) {
            if (!(node instanceof String)) throw mismatch(node, raw, where);
            try {
                return Enum.valueOf((Class<? extends Enum>) raw, (String) node);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException(where + ": no constant " + node + " in " + raw.getName());
            }
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw mismatch(node, raw, where);
            Type keyType = typeArgument(type, 0);
            if (keyType != null && rawClass(keyType) != String.class && rawClass(keyType) != Object.class) {
                throw new DatabaseException(where + ": only Map keys of type String are supported");
            }
            Type valueType = typeArgument(type, 1);
            Map<String, Object> out = (Map<String, Object>) newContainer(raw, HashMap.class, where);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), valueType == null ? Object.class : valueType,
                        where + "/" + e.getKey()));
            }
            return out;
        }
        // Any Collection type that can be created is filled here, for example HashSet or
        // LinkedList. Firebase deserializes a collection only into a List and throws for other
        // Collection types.
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw mismatch(node, raw, where);
            List<Object> elements = asList((Map<String, Object>) node);
            if (elements == null) throw new DatabaseException(where + ": expected a list but found " + node);
            Type elementType = typeArgument(type, 0);
            Collection<Object> out = (Collection<Object>) newContainer(raw, ArrayList.class, where);
            for (int i = 0; i < elements.size(); i++) {
                out.add(convert(elements.get(i), elementType == null ? Object.class : elementType, where + "/" + i));
            }
            return out;
        }
        if (raw.isArray() || raw.isInterface() || Modifier.isAbstract(raw.getModifiers())) {
            throw new DatabaseException(where + ": cannot create an instance of " + raw.getName());
        }
        if (!(node instanceof Map)) throw mismatch(node, raw, where);
        return toBean((Map<String, Object>) node, raw, where);
    }

    private static Object convertNumber(Number n, Class<?> raw, String where) {
        if (raw == double.class || raw == Double.class) return n.doubleValue();
        if (raw == float.class || raw == Float.class) return n.floatValue();
        long l;
        if (n instanceof Double) {
            double d = n.doubleValue();
            // Here a Double with a fraction, such as 2.5, is rejected when the target is long,
            // int, short or byte. Firebase instead truncates it toward zero, so 2.5 read as an int
            // gives 2, and throws only when the value lies outside the target type's range.
            if (d != Math.rint(d) || d < Long.MIN_VALUE || d > Long.MAX_VALUE) {
                throw new DatabaseException(where + ": cannot convert " + d + " to " + raw.getSimpleName());
            }
            l = (long) d;
        } else {
            l = n.longValue();
        }
        if (raw == long.class || raw == Long.class) return l;
        if (raw == int.class || raw == Integer.class) {
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) throw outOfRange(l, raw, where);
            return (int) l;
        }
        if (raw == short.class || raw == Short.class) {
            if (l < Short.MIN_VALUE || l > Short.MAX_VALUE) throw outOfRange(l, raw, where);
            return (short) l;
        }
        if (raw == byte.class || raw == Byte.class) {
            if (l < Byte.MIN_VALUE || l > Byte.MAX_VALUE) throw outOfRange(l, raw, where);
            return (byte) l;
        }
        throw new DatabaseException(where + ": unsupported number type " + raw.getName());
    }

    private static Object toBean(Map<String, Object> node, Class<?> cls, String where) {
        Bean bean = bean(cls);
        Object instance;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException(cls.getName() + " has no no-argument constructor");
        } catch (InvocationTargetException e) {
            throw new DatabaseException("Constructor of " + cls.getName() + " threw", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot create " + cls.getName(), e);
        }
        for (Map.Entry<String, Object> e : node.entrySet()) {
            String name = e.getKey();
            Property p = bean.properties.get(name);
            String at = where + "/" + name;
            try {
                if (p != null && p.setter != null) {
                    Type t = p.setter.getGenericParameterTypes()[0];
                    Object value = convert(e.getValue(), t, at);
                    if (value == null && rawClass(t).isPrimitive()) continue;
                    p.setter.invoke(instance, value);
                } else if (p != null && p.field != null && !Modifier.isFinal(p.field.getModifiers())) {
                    Type t = p.field.getGenericType();
                    Object value = convert(e.getValue(), t, at);
                    if (value == null && rawClass(t).isPrimitive()) continue;
                    p.field.set(instance, value);
                } else if (!bean.ignoreExtra) {
                    Log.w(TAG, "No setter/field for " + name + " found on class " + cls.getName());
                }
            } catch (IllegalAccessException ex) {
                throw new DatabaseException("Cannot set " + name + " on " + cls.getName(), ex);
            } catch (InvocationTargetException ex) {
                throw new DatabaseException("Setter of " + name + " in " + cls.getName() + " threw", ex.getCause());
            }
        }
        return instance;
    }

    // ================================================================== helpers

    private static DatabaseException mismatch(Object node, Class<?> target, String where) {
        String found = node instanceof Map ? "an object" : node.getClass().getSimpleName() + " " + node;
        return new DatabaseException("Failed to convert " + found + " to " + target.getName()
                + (where.isEmpty() ? "" : " at " + where));
    }

    private static DatabaseException outOfRange(long l, Class<?> raw, String where) {
        return new DatabaseException(where + ": " + l + " does not fit in " + raw.getSimpleName());
    }

    private static Object newContainer(Class<?> raw, Class<?> fallback, String where) {
        Class<?> cls = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? fallback : raw;
        if (!raw.isAssignableFrom(cls)) {
            throw new DatabaseException(where + ": unsupported collection type " + raw.getName());
        }
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(where + ": cannot create " + cls.getName(), e);
        }
    }

    static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        if (type instanceof GenericArrayType) return Object[].class;
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (!(type instanceof ParameterizedType)) return null;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        return index < args.length ? args[index] : null;
    }

    // ================================================================== class description

    private static final class Property {
        Method getter;
        Method setter;
        Field field;
    }

    private static final class Bean {
        final Map<String, Property> properties = new LinkedHashMap<>();
        boolean ignoreExtra;
    }

    private static Bean bean(Class<?> cls) {
        Bean bean = BEANS.get(cls);
        if (bean == null) {
            bean = describe(cls);
            BEANS.put(cls, bean);
        }
        return bean;
    }

    private static Bean describe(Class<?> cls) {
        Bean bean = new Bean();
        bean.ignoreExtra = cls.isAnnotationPresent(IgnoreExtraProperties.class);
        Set<String> excluded = new HashSet<>();
        Map<String, List<Method>> setters = new HashMap<>();
        for (Method m : cls.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                    || m.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = m.getName();
            boolean exclude = m.isAnnotationPresent(Exclude.class);
            if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = decapitalize(name.substring(3));
                } else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    property = decapitalize(name.substring(2));
                }
                if (property == null) continue;
                if (m.isAnnotationPresent(PropertyName.class)) property = m.getAnnotation(PropertyName.class).value();
                if (exclude) excluded.add(property);
                else property(bean, property).getter = m;
            } else if (m.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                String property = decapitalize(name.substring(3));
                if (m.isAnnotationPresent(PropertyName.class)) property = m.getAnnotation(PropertyName.class).value();
                if (exclude) excluded.add(property);
                else setters.computeIfAbsent(property, k -> new ArrayList<>()).add(m);
            }
        }
        for (Field f : cls.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
            if (f.isAnnotationPresent(Exclude.class)) excluded.add(f.getName());
            else property(bean, f.getName()).field = f;
        }
        for (Map.Entry<String, List<Method>> e : setters.entrySet()) {
            Property p = property(bean, e.getKey());
            Class<?> wanted = p.getter != null ? p.getter.getReturnType()
                    : p.field != null ? p.field.getType() : null;
            Method chosen = e.getValue().get(0);
            for (Method m : e.getValue()) {
                if (m.getParameterTypes()[0] == wanted) chosen = m;
            }
            p.setter = chosen;
        }
        for (String name : excluded) bean.properties.remove(name);
        return bean;
    }

    private static Property property(Bean bean, String name) {
        return bean.properties.computeIfAbsent(name, k -> new Property());
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
