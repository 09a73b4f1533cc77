package net.ralnoren.api.services.gameservers;

/** Usage graphs of a game server; each record is [value, unix time]. */
public class Stats {
    private Long[][] currentPlayers;
    private Long[][] cpuUsage;
    private Long[][] memoryUsage;

    public Long[][] getCurrentPlayers() {
        return currentPlayers;
    }

    public Long[][] getCpuUsage() {
        return cpuUsage;
    }

    public Long[][] getMemoryUsage() {
        return memoryUsage;
    }
}
