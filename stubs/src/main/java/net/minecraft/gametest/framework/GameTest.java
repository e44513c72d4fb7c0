// Stand-in for Minecraft's @GameTest: marks a static test method; the launcher's runner runs it.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** The structure the test is built in; there are no structure files here, so it is not read. */
    String template() default "";

    int timeoutTicks() default 100;
}
