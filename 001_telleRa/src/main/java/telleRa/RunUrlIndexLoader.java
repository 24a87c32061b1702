package telleRa;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Build B's URL index loader: UrlIndexLoader's reading of "<name>_url_index", into build B's
 * MonitorState (its URL maps, leaf counts and the run's start time).
 */
public class RunUrlIndexLoader extends UrlIndexLoader {

    public RunUrlIndexLoader(String mapKey, String fileName, String dataDir, ConcurrentHashMap<String, int[]> lengthMap) {
        super(mapKey, fileName, dataDir, lengthMap);
        urlMaps = MonitorState.sessionCache;
        leafCounts = MonitorState.counts;
    }

    void setStartTime(long time) {
        MonitorState.startTime = time;
    }
}
