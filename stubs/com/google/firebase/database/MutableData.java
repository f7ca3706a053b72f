// Stand-in for Firebase Realtime Database: the value a transaction handler reads and replaces.
package com.google.firebase.database;

public class MutableData {
    private Object node;

    MutableData(Object node) {
        this.node = node;
    }

    /** The value as plain Java objects (Map, List, String, Long, Double, Boolean) or null. */
    public Object getValue() {
        return PojoMapper.toPlain(node);
    }

    /** The value converted to valueType (a POJO, boxed or primitive type, String...), or null. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) PojoMapper.convert(node, valueType);
    }

    public void setValue(Object value) {
        node = PojoMapper.toNode(value);
    }

    Object node() {
        return node;
    }

    @Override
    public String toString() {
        return "MutableData { value = " + node + " }";
    }
}
