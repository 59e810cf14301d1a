// Stand-in for Forge 47's IPlantable: marks blocks and items that plant a crop.
package net.minecraftforge.common;

public interface IPlantable {
}
