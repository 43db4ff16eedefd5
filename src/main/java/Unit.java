/**
 * One unit: a general from General's table with its place on the map and its combat stats.
 * placement 0 is a roster unit of the player's, 1 a battle unit and 2 a neutral one.
 */
public class Unit {

    // map cell: row is the vertical index and col the horizontal one, as in ownerMap[row][col]
    public byte row, col;
    // pixel position of the cell's top left corner, 24 pixels a cell
    public int posX, posY;
    public byte placement;
    // index into General's table
    public byte unitClass;
    // equipped item index, -1 for none
    public byte item = -1;
    public byte slot, side, level, formation, stance, actions;
    public short experience;
    public short troopCount, maxTroopCount;
    public boolean reserved, removed, ready, active;
    public General general;
    // combat stats derived from the general by refresh
    public int attack, defense, force, skill, luck;

    public Unit() {
    }

    public Unit(int kind, int level) {
        unitClass = (byte) kind;
        this.level = (byte) level;
        general = new General(kind);
        refresh();
        troopCount = maxTroopCount;
    }

    public void setPosition(int row, int col) {
        this.row = (byte) row;
        this.col = (byte) col;
        posX = col * 24;
        posY = row * 24;
    }

    public int centerX() {
        return posX + 12;
    }

    public int centerY() {
        return posY + 12;
    }

    /**
     * Derives the combat stats from the general, without General's x100 scale, and the troops
     * from its blood volume.
     */
    public void refresh() {
        attack = general.mental / 100;
        defense = general.level / 100;
        force = general.intrigu / 100;
        skill = general.leadship / 100;
        luck = general.power / 100;
        maxTroopCount = general.bloodVolume;
    }

    // makes this unit the acting one
    public void reset() {
        GameData.clearCurrentUnit();
        active = true;
        GameData.activeUnit = this;
    }

    public byte getSide() {
        return side;
    }

    // true when the troop type of the general may equip the item
    public boolean canUse(byte item) {
        byte[] allowed = GameData.getTerrainTiles(general.phase);
        for (int i = 0; allowed != null && i < allowed.length; i++) {
            if (allowed[i] == item) {
                return true;
            }
        }
        return false;
    }
}
