// Stand-in for Minecraft's EntityModelLayer (class_5601): the id of a model's part tree.
package net.minecraft;

public record class_5601(String id, String name) {
}
