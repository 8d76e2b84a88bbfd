// Stand-in for Fabric Loader: a java agent that reads each fabric.mod.json on the class path, hands
// its mixin configs to the real Mixin library and lets Mixin weave every class as it loads.
package standin.fabricloader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Agent {
    private static final String[] NOT_WOVEN = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/slf4j/", "standin/fabricloader/"};

    private Agent() {
    }

    /**
     * Fabric Loader loads and weaves game classes in its own class loader, whereas here a java
     * agent, which must run before main, hands Mixin every class that a non-bootstrap loader
     * defines, except those matching a prefix in NOT_WOVEN.
     */
    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (!mod.has("mixins")) continue;
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    Mixins.addConfiguration(config.isJsonObject()
                            ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinServiceStandIn.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (classLoader == null || redefined != null || name == null) return null;
                for (String prefix : NOT_WOVEN) {
                    if (name.startsWith(prefix)) return null;
                }
                MixinServiceStandIn.LOADED.add(name.replace('/', '.'));
                try {
                    byte[] woven = transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                    return woven == bytes ? null : woven;
                } catch (Throwable throwable) {
                    // The JVM drops what a transformer throws and loads the class unwoven, so say it here.
                    throwable.printStackTrace();
                    throw throwable;
                }
            }
        });
    }
}
