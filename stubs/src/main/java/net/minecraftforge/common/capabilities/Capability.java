// Stand-in for Forge 47's Capability: only the members this mod calls.
package net.minecraftforge.common.capabilities;

/** A kind of service an object may expose; compared by identity. */
public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
