// Stand-in for Minecraft's World (class_1937): the entities that live in it, by id.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1937 {
    protected final List<class_1297> entities = new ArrayList<>();

    /** Host side: spawns the entity into this world. */
    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    /** getEntityById */
    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities) {
            if (entity.method_5628() == id) return entity;
        }
        return null;
    }
}
