/*
 * Describes a named, typed entity with a free-form attribute map. It is a mutable bean that stores
 * the map reference as given, so changes made through either the caller's map or getAttributes
 * show up in both.
 */
package com.qx.wz.pop.rpc.dto;

import java.util.Map;

public class Entity {

    private String entityName;
    private String entityType;
    private Map<String, Object> attributes;

    public Entity() {

    }

    public Entity(String entityName, String entityType, Map<String, Object> attributes) {
        this.entityName = entityName;
        this.entityType = entityType;
        this.attributes = attributes;
    }

    /**
     * Returns null if no map was ever set.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
