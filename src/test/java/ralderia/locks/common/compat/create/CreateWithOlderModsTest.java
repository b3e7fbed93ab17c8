package ralderia.locks.common.compat.create;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.compat.create.CreateVaultTest.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.service.LockMutationService;

class CreateWithOlderModsTest
{
	@Test
	void unverifiedCreateRefusesVaultsAndPairing()
	{
		assertTrue(assertThrows(LockMutationService.MutationException.class, () -> lock(vault(3020))).getMessage().contains("not supported"));
		assertFalse(CreateCompat.vaultsSupported());
		assertTrue(CreateCompat.hooks().values().stream().allMatch(h -> h.state() == DoorCompat.HookState.REFUSED && h.reason().contains("not a verified version")));
		assertTrue(craft(3023).isEmpty());
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			CreateCompat.logStartupSummary();
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Create 5.1.0 is installed, but"), log.toString());
	}
}
