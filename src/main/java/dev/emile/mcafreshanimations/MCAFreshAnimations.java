/*
 * Holds one static logger obtained from LogUtils; the class cannot be instantiated.
 */
package dev.emile.mcafreshanimations;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class MCAFreshAnimations {
    public static final Logger LOGGER = LogUtils.getLogger();

    private MCAFreshAnimations() {
    }
}
