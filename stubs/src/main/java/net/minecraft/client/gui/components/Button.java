// Stand-in for Minecraft's Button: a widget that runs its action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Button implements GuiEventListener
{
	private final OnPress onPress;

	protected Button(final OnPress onPress)
	{
		this.onPress = onPress;
	}

	public static Builder builder(final Component message, final OnPress onPress)
	{
		return new Builder(onPress);
	}

	public void onPress()
	{
		this.onPress.onPress(this);
	}

	public interface OnPress
	{
		void onPress(Button button);
	}

	public static class Builder
	{
		private final OnPress onPress;

		Builder(final OnPress onPress)
		{
			this.onPress = onPress;
		}

		/** Where the button sits; only a client draws it. */
		public Builder bounds(final int x, final int y, final int width, final int height)
		{
			return this;
		}

		public Button build()
		{
			return new Button(this.onPress);
		}
	}
}
