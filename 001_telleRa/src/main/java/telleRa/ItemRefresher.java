package telleRa;

import java.util.ArrayList;

public class ItemRefresher {
    SettingNode owner;

    public ItemRefresher(SettingNode owner) {
        this.owner = owner;
    }

    public void refresh(ArrayList<SettingNode> nodes) {
        int count = nodes.size();

        for (int i = 0; i < count; i++) {
            SettingNode child = nodes.get(i);
            child._$14 = owner._$14._$1(false);

            // This is set after the assignment above, so it applies to the _$14 the child just
            // received.
            if (child._$17._$28) {
                child._$14._$1 = true;
            }
        }
    }
}
