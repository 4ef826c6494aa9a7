// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A known player and the state the server keeps for them, read from and written to their entry
 * in players.yml. An op has every permission, another player only those listed.
 */
public final class Player extends CommandSender implements OfflinePlayer {

    private final UUID uuid;
    private final boolean op;
    private final List<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory();
    private int level;
    private float exp;
    private int totalExperience;
    /** By statistic name, or name.MATERIAL / name.ENTITY_TYPE for typed statistics; zeros are left out. */
    private final Map<String, Integer> statistics = new LinkedHashMap<>();
    private final List<PotionEffect> effects = new ArrayList<>();
    private double health;
    private double maxHealth;
    private int foodLevel;
    private float saturation;
    private float exhaustion;
    /** Awarded criteria by advancement key. */
    private final Map<String, List<String>> advancements = new LinkedHashMap<>();

    /** The player {@code name} as {@code data} describes them; a missing key takes a new player's value. */
    public Player(String name, ConfigurationSection data) {
        super(name);
        uuid = UUID.fromString(data.getString("uuid",
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString()));
        op = data.getBoolean("op", false);
        permissions = data.getStringList("permissions");
        inventory.setContents(items(data.getStringList("inventory")));
        inventory.setArmorContents(Arrays.copyOf(items(data.getStringList("armor")), 4));
        String offHand = data.getString("offhand", null);
        inventory.setItemInOffHand(offHand == null ? null : new ItemStack(Material.valueOf(offHand)));
        enderChest.setContents(items(data.getStringList("enderchest")));
        level = Integer.parseInt(data.getString("level", "0"));
        exp = Float.parseFloat(data.getString("exp", "0"));
        totalExperience = Integer.parseInt(data.getString("total-experience", "0"));
        ConfigurationSection stats = data.getConfigurationSection("statistics");
        for (String key : stats == null ? List.<String>of() : stats.getKeys(false)) {
            ConfigurationSection typed = stats.getConfigurationSection(key);
            if (typed == null) {
                statistics.put(key, Integer.parseInt(stats.getString(key, "0")));
            } else {
                typed.getKeys(false).forEach(sub -> statistics.put(key + "." + sub, Integer.parseInt(typed.getString(sub, "0"))));
            }
        }
        data.getStringList("effects").forEach(type -> effects.add(new PotionEffect(PotionEffectType.valueOf(type))));
        health = Double.parseDouble(data.getString("health", "20"));
        maxHealth = Double.parseDouble(data.getString("max-health", "20"));
        foodLevel = Integer.parseInt(data.getString("food", "20"));
        saturation = Float.parseFloat(data.getString("saturation", "5"));
        exhaustion = Float.parseFloat(data.getString("exhaustion", "0"));
        ConfigurationSection awarded = data.getConfigurationSection("advancements");
        for (String key : awarded == null ? List.<String>of() : awarded.getKeys(false)) {
            advancements.put(key, awarded.getStringList(key));
        }
    }

    /** Writes this player's entry, under their name, into {@code file}. */
    public void save(ConfigurationSection file) {
        String at = getName() + ".";
        file.set(at + "uuid", uuid.toString());
        file.set(at + "op", op);
        file.set(at + "permissions", permissions);
        file.set(at + "inventory", names(inventory.getContents()));
        file.set(at + "armor", names(inventory.getArmorContents()));
        file.set(at + "offhand", names(inventory.getItemInOffHand()).stream().findFirst().orElse(null));
        file.set(at + "enderchest", names(enderChest.getContents()));
        file.set(at + "level", level);
        file.set(at + "exp", (double) exp);
        file.set(at + "total-experience", totalExperience);
        statistics.forEach((key, value) -> file.set(at + "statistics." + key, value));
        file.set(at + "effects", effects.stream().map(effect -> effect.getType().name()).collect(Collectors.toList()));
        file.set(at + "health", health);
        file.set(at + "max-health", maxHealth);
        file.set(at + "food", foodLevel);
        file.set(at + "saturation", (double) saturation);
        file.set(at + "exhaustion", (double) exhaustion);
        file.set(at + "advancements", advancements);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only op status or an entry in the permissions list grants a permission here, unlike
        // Bukkit, which also grants permissions through their registered defaults, so a non-op
        // there can hold one that is not listed.
        return op || permissions.contains(permission);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getOnlinePlayers().contains(this) ? this : null;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getEnderChest() {
        return enderChest;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    public void setStatistic(Statistic statistic, int value) {
        requireType(statistic, statistic.getType() == Statistic.Type.UNTYPED);
        putStatistic(statistic.name(), value);
    }

    public void setStatistic(Statistic statistic, Material material, int value) {
        requireType(statistic, statistic.getType() == Statistic.Type.ITEM || statistic.getType() == Statistic.Type.BLOCK);
        putStatistic(statistic.name() + "." + material.name(), value);
    }

    public void setStatistic(Statistic statistic, EntityType entityType, int value) {
        requireType(statistic, statistic.getType() == Statistic.Type.ENTITY);
        putStatistic(statistic.name() + "." + entityType.name(), value);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.removeIf(effect -> effect.getType() == type);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // The attribute argument is ignored: every call builds a new instance from the stored max
        // health, unlike Paper, which returns the player's instance of the attribute asked for.
        return new AttributeInstance(maxHealth);
    }

    public void setHealth(double health) {
        // Any value is stored here without a check, unlike Paper, which throws
        // IllegalArgumentException for health below zero or above the player's maximum.
        this.health = health;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustion = exhaustion;
    }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return new AdvancementProgress(advancements.getOrDefault(advancement.key(), new ArrayList<>()));
    }

    private static void requireType(Statistic statistic, boolean matches) {
        if (!matches) {
            throw new IllegalArgumentException(statistic + " takes no argument of that kind");
        }
    }

    private void putStatistic(String key, int value) {
        if (value == 0) {
            statistics.remove(key);
        } else {
            statistics.put(key, value);
        }
    }

    private static ItemStack[] items(List<String> materials) {
        return materials.stream().map(name -> new ItemStack(Material.valueOf(name))).toArray(ItemStack[]::new);
    }

    private static List<String> names(ItemStack... items) {
        // A new list each time: SnakeYAML writes one list object met twice as an anchor and alias.
        return Arrays.stream(items).filter(Objects::nonNull).map(item -> item.getType().name()).collect(Collectors.toList());
    }
}
