// Stand-in for ETF's entity render state: the state of the entity being rendered, mounted while
// its model is animated.
package traben.entity_texture_features.features.state;

public abstract class ETFState {
    private static ETFState mounted;

    public static void mount(ETFState state) {
        mounted = state;
    }

    public static void unMount() {
        mounted = null;
    }

    public static ETFState mounted() {
        return mounted;
    }
}
