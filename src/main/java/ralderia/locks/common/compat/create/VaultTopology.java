package ralderia.locks.common.compat.create;

import ralderia.locks.common.util.Cuboid6i;

/**
 * A whole, consistent Create item vault.
 *
 * @param bounds the volume of every part of the vault (exclusive upper corner)
 */
public record VaultTopology(Cuboid6i bounds) {}
