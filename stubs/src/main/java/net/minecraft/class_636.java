// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636). The game asks the server
// about an interaction; this stand-in has no server, so the client's answer is always PASS.
package net.minecraft;

public class class_636 {
    /** interactEntity */
    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) {
        return class_1269.PASS;
    }

    /** interactEntityAtLocation */
    public class_1269 method_2917(class_1657 player, class_1297 entity, class_3966 hit, class_1268 hand) {
        return class_1269.PASS;
    }
}
