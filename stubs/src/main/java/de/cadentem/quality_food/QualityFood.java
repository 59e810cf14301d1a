// Stand-in for the Quality Food mod's main class: records the grade of the seeds players plant.
package de.cadentem.quality_food;

import de.cadentem.quality_food.capability.LevelData;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

@Mod("quality_food")
public class QualityFood {
    public QualityFood() {
        MinecraftForge.EVENT_BUS.addListener(LevelData::clicked);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, LevelData::placed);
    }
}
