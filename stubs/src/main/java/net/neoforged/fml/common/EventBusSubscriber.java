// Stand-in for FML's EventBusSubscriber: the host registers such classes on the bus they name.
package net.neoforged.fml.common;

import java.lang.annotation.*;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber
{
	String modid() default "";

	Bus bus() default Bus.GAME;

	/** The sides it is registered on; the host is a client with its own server, so it registers every side's. */
	Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

	enum Bus
	{
		GAME, MOD
	}
}
