// Stand-in for Minecraft's Screen (class_437): the base of every open screen.
package net.minecraft;

public class class_437 {
}
