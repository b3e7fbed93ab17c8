package ralderia.locks.common.steel;

/** Whether Locks uses its native steel or relies on external providers. */
public enum SteelMaterialMode
{
    AUTO,
    FORCE_NATIVE,
    EXTERNAL_ONLY
}
