// The stand-in host's mixin service: sponge-mixin finds classes through the HostClassLoader and reads
// original class bytes from the class path.
package net.neoforged.fml.loading;

import java.io.*;
import java.net.URL;
import java.util.*;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.transformer.*;
import org.spongepowered.asm.service.*;

public class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider
{
	private IMixinTransformerFactory transformerFactory;

	@Override
	public String getName()
	{
		return "LocksHost";
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public void offer(final IMixinInternal internal)
	{
		if(internal instanceof IMixinTransformerFactory factory)
			this.transformerFactory = factory;
		super.offer(internal);
	}

	IMixinTransformer createTransformer()
	{
		return this.transformerFactory.createTransformer();
	}

	@Override
	public IClassProvider getClassProvider()
	{
		return this;
	}

	@Override
	public IClassBytecodeProvider getBytecodeProvider()
	{
		return this;
	}

	@Override
	public ITransformerProvider getTransformerProvider()
	{
		return null;
	}

	@Override
	public IClassTracker getClassTracker()
	{
		return null;
	}

	@Override
	public IMixinAuditTrail getAuditTrail()
	{
		return null;
	}

	@Override
	public Collection<String> getPlatformAgents()
	{
		return List.of("org.spongepowered.asm.launch.platform.MixinPlatformAgentDefault");
	}

	@Override
	public IContainerHandle getPrimaryContainer()
	{
		return new ContainerHandleVirtual(getName());
	}

	@Override
	public InputStream getResourceAsStream(final String name)
	{
		return loader().getParent().getResourceAsStream(name);
	}

	@Override
	public CompatibilityLevel getMinCompatibilityLevel()
	{
		return CompatibilityLevel.JAVA_8;
	}

	@Override
	public CompatibilityLevel getMaxCompatibilityLevel()
	{
		return CompatibilityLevel.JAVA_17;
	}

	private static HostClassLoader loader()
	{
		return HostClassLoader.instance;
	}

	@Override
	public URL[] getClassPath()
	{
		return new URL[0];
	}

	@Override
	public Class<?> findClass(final String name) throws ClassNotFoundException
	{
		return Class.forName(name, true, loader());
	}

	@Override
	public Class<?> findClass(final String name, final boolean initialize) throws ClassNotFoundException
	{
		return Class.forName(name, initialize, loader());
	}

	@Override
	public Class<?> findAgentClass(final String name, final boolean initialize) throws ClassNotFoundException
	{
		return Class.forName(name, initialize, HostMixinService.class.getClassLoader());
	}

	@Override
	public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException
	{
		return getClassNode(name, true, 0);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers) throws ClassNotFoundException, IOException
	{
		return getClassNode(name, runTransformers, 0);
	}

	@Override
	public ClassNode getClassNode(final String name, final boolean runTransformers, final int readerFlags) throws ClassNotFoundException, IOException
	{
		// The class bytes come untransformed from HostClassLoader's parent, so runTransformers has
		// no effect here, although sponge-mixin's IClassBytecodeProvider uses it to ask for the
		// class after transformers run.
		try(InputStream in = getResourceAsStream(name.replace('.', '/') + ".class"))
		{
			if(in == null)
				throw new ClassNotFoundException(name);
			ClassNode node = new ClassNode();
			new ClassReader(in.readAllBytes()).accept(node, readerFlags);
			return node;
		}
	}
}
