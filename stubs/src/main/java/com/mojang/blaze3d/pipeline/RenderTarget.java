// Client stand-in: built, not run.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
}
