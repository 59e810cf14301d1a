// Stand-in for Minecraft 1.20.1's WorldVersion: only the members this mod calls.
package net.minecraft;

public interface WorldVersion {
    /** getDataVersion */
    DataVersion m_183476_();

    /** The save format version of a world. */
    record DataVersion(int version) {
        /** getVersion */
        public int m_193006_() {
            return version;
        }
    }
}
