// Stand-in for Minecraft's PathNavigation.
package net.minecraft.world.entity.ai.navigation;

/** No path finding: there is never a path to stop. */
public class PathNavigation {
    public void stop() {
    }
}
