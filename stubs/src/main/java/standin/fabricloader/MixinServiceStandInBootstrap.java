// Stand-in for Fabric Loader's Mixin service bootstrap: names the stand-in service.
package standin.fabricloader;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class MixinServiceStandInBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "Fabric Loader stand-in";
    }

    @Override
    public String getServiceClassName() {
        return MixinServiceStandIn.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
