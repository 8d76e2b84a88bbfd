// Stand-in for Minecraft's ClientWorld (class_638): the client's copy of the world's entities.
package net.minecraft;

public class class_638 extends class_1937 {
    /** getEntities */
    public Iterable<class_1297> method_18112() {
        return entities;
    }
}
