/*
 * Decides from class-name strings alone whether a screen is an MCA editor: the name after the
 * fixed package prefix must equal the given mapped simple name or one of three fixed names.
 */
package dev.emile.mcafreshanimations.client;

/**
 * Pure MCA editor-name matcher, free of Minecraft classes.
 */
public final class EditorPreviewScreenGuard {
    private static final String MCA_GUI = "fabric.net.conczin.mca.client.gui.";

    private EditorPreviewScreenGuard() {}

    public static boolean isMcaEditorScreenName(String runtimeClassName, String mappedSimpleName) {
        // Null input, or a class outside the prefix package, never matches.
        if (runtimeClassName == null || mappedSimpleName == null
                || !runtimeClassName.startsWith(MCA_GUI)) return false;

        String runtimeSimpleName = runtimeClassName.substring(MCA_GUI.length());
        return runtimeSimpleName.equals(mappedSimpleName)
                || runtimeSimpleName.equals("LimitedVillagerEditorScreen")
                || runtimeSimpleName.equals("CombScreen")
                || runtimeSimpleName.equals("NeedleScreen");
    }
}
