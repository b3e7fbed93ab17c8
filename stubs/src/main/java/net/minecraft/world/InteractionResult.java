// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

public enum InteractionResult
{
	SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

	public boolean consumesAction()
	{
		return this == SUCCESS || this == SUCCESS_NO_ITEM_USED || this == CONSUME || this == CONSUME_PARTIAL;
	}

	public static InteractionResult sidedSuccess(final boolean isClientSide)
	{
		return isClientSide ? SUCCESS : CONSUME;
	}
}
