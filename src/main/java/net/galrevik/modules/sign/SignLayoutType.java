/*
 * Names the kinds of sign layouts and picks one for a cloud service from its group's maintenance
 * flag, its state and how full it is. Layouts are read fresh from the sign settings on every call.
 */
package net.galrevik.modules.sign;

import eu.thesimplecloud.api.service.ICloudService;

import java.util.List;
import java.util.stream.Collectors;

public enum SignLayoutType {

    SEARCHING,
    STARTING,
    MAINTENANCE,
    FULL,
    VISIBLE;

    // The frames of a layout are kept in the sign settings under the name of its type.
    public List<SignLayout> getLayouts() {
        return SignModule.getInstance().getServerSettings().getSubDocumentList(this.name().toLowerCase()).stream()
                .map(document -> new SignLayout().readFromDocument(document))
                .collect(Collectors.toList());
    }

    public int getFrames() {
        return this.getLayouts().size();
    }

    public SignLayout getLayOut(int frame) {
        // Frames count from 1, so frame 1 is the first layout; frame 0 or above the frame count
        // throws an IndexOutOfBoundsException.
        return this.getLayouts().get(frame - 1);
    }

    public static SignLayoutType translate(ICloudService service) {
        // A missing service means searching, and maintenance wins over any service state.
        if (service == null) return SEARCHING;
        if (service.getServiceGroup().isInMaintenance()) return MAINTENANCE;
        switch (SignLayoutType$1.$SwitchMap$eu$thesimplecloud$api$service$ServiceState[service.getState().ordinal()]) {
            case 1:
                return STARTING;
            case 2:
                // A service at or above its player limit counts as full, for example 20 online
                // with a maximum of 20.
                return service.getOnlineCount() >= service.getMaxPlayers() ? FULL : VISIBLE;
            default:
                return SEARCHING;
        }
    }
}
