/*
 * Plain holder of an enabled flag and thirteen integer stats, with no methods.
 */
package app.ui;

class StatRecord {
    public boolean enabled;
    public int defense;
    public int attackBonus;
    public int maxEnergy;
    public int speed;
    public int magic;
    public int resistance;
    public int heal;
    public int regen;
    public int count;
    public int agility;
    public int critChance;
    public int luck;
    public int dodge;
}
