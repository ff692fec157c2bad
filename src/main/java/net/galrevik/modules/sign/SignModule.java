/*
 * Drives cloud-server status signs as a module: each registered sign block is stored under the
 * list of service groups it serves, and an asynchronous timer started by load and stopped by
 * unload reassigns running services to signs every cycle. Each cycle collects the services of
 * every group list, keeps existing sign assignments, frees signs whose service is gone or hidden,
 * and hands the remaining visible services to free signs in order. Commands and listeners added on
 * load register signs through addSign, and isSign blocks duplicates.
 */
package net.galrevik.modules.sign;

import eu.thesimplecloud.api.CloudAPI;
import eu.thesimplecloud.api.service.ICloudService;
import eu.thesimplecloud.api.service.ServiceState;
import eu.thesimplecloud.api.servicegroup.ICloudServiceGroup;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import net.galrevik.database.commons.Finder;
import net.galrevik.modules.Module;
import net.galrevik.serverapi.Core;
import net.galrevik.serverapi.adapter.database.model.ServerSetting;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;

public class SignModule extends Module {

    private static SignModule instance;
    /**
     * Signs keyed by the exact group list they were created with; lists that are equal element by
     * element and in the same order share one entry.
     */
    private HashMap<List<ICloudServiceGroup>, List<BukkitSign>> signs;
    /**
     * Scheduler id of the running timer, kept so unload can cancel it.
     */
    private int taskId = 0;

    private static String[] decodedStrings;
    private static int[] intConstants;

    static {
        // Must run first: decodeString reads intConstants[0], so building the strings before the
        // array exists would throw a NullPointerException.
        initIntConstants();
        initDecodedStrings();
    }

    @Override
    public void load() {
        instance = this;
        this.signs = new HashMap<>();
        // Empties the shared static sign registry so a reload does not keep signs from the
        // previous load.
        BukkitSign.getSigns().clear();
        this.addListener(new BukkitEventHandler());
        this.addCommand(new SignCommand());
        updater();
        super.load();
    }

    @Override
    public void unload() {
        super.unload();
        instance = null;
        Core.getInstance().cancelTask(this.taskId);
    }

    private void updater() {
        // Runs off the main thread with a 20-tick delay and a 20-tick period, so roughly once a
        // second at normal server speed.
        this.taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(Core.getInstance().bukkit().getPlugin(), () -> {
            this.signs.forEach((currentGroups, currentSigns) -> {

                List<ICloudService> cloudServices = new ArrayList<>();
                List<BukkitSign> freeSigns = new ArrayList<>();

                for (ICloudServiceGroup group : currentGroups) {
                    cloudServices.addAll(group.getAllServices());
                }

                // drop services that are already shown on one of the signs
                for (ICloudService currentService : new ArrayList<>(cloudServices)) {

                    boolean sign_with_current_service_found = false;

                    for (BukkitSign currentSign : currentSigns) {
                        if (sign_with_current_service_found) {
                            break;
                        }
                        if (!currentService.equals(currentSign.getCurrentService())) {
                            continue;
                        }
                        sign_with_current_service_found = true;
                    }

                    if (!sign_with_current_service_found) {
                        continue;
                    }

                    cloudServices.remove(currentService);
                }

                for (BukkitSign currentSign : currentSigns) {

                    if (currentSign.getCurrentService() == null) {
                        freeSigns.add(currentSign);
                        continue;
                    }

                    // A sign showing an INVISIBLE or CLOSED service is cleared and becomes free in
                    // the same cycle.
                    if (currentSign.getCurrentService().getState() == ServiceState.INVISIBLE
                            || currentSign.getCurrentService().getState() == ServiceState.CLOSED) {
                        freeSigns.add(currentSign);
                        currentSign.setCurrentService(null);
                    }

                }

                // Only VISIBLE services can be placed on a free sign; services in any other state
                // wait for a later cycle.
                List<ICloudService> availableServices = cloudServices.parallelStream().filter(s -> {
                    if (s.getState() == ServiceState.VISIBLE) return true;
                    return false;
                }).collect(Collectors.toList());

                int availableServicesIndex = 0;

                for (BukkitSign sign : freeSigns) {

                    // Stops once services run out: with 3 free signs and 2 visible services, signs
                    // 0 and 1 get a service and the loop breaks at index 2 because size 2 < 3.
                    if (availableServices.size() < availableServicesIndex + 1) {
                        break;
                    }

                    sign.setCurrentService(availableServices.get(availableServicesIndex));
                    availableServicesIndex++;
                }

                this.signs.forEach((groups, groupSigns) -> groupSigns.forEach(BukkitSign::prepareUpdate));

            });

            // Pushes the prepared state to every sign only after all group lists have been
            // processed.
            this.signs.forEach((g, s) -> s.forEach(BukkitSign::update));

        }, 20l, 20l).getTaskId();
    }

    /**
     * objectA must not be null, or the equals call throws.
     */
    private static boolean areEqualObject(Object objectA, Object objectB) {
        return objectA.equals(objectB);
    }

    private static void initDecodedStrings() {
        decodedStrings = new String[2];
        decodedStrings[0] = decodeString("", "");
        decodedStrings[1] = decodeString("", "");
    }

    private static void initIntConstants() {
        intConstants = new int[3];
        // Both XORs give 0x63, so the mask clears every bit and the result is 0, the starting
        // index used by decodeString.
        intConstants[0] = (0xfc ^ 0x9f) & ~(0x28 ^ 0x4b);
        intConstants[1] = 1;
        intConstants[2] = 2;
    }

    public void addSign(Block block, List<ICloudServiceGroup> groups) {
        // The fresh list is only stored by the put below, so the first sign for a group list
        // creates the entry.
        List<BukkitSign> sign = signs.getOrDefault(groups, new ArrayList<>());
        sign.add(new BukkitSign(block));
        signs.put(groups, sign);
    }

    public void addSign(Block block, String group, boolean wildcard) {
        // A block that is already a sign is silently ignored.
        if (isSign(block)) return;
        if (!wildcard) {
            addSign(block, Collections.singletonList(CloudAPI.getInstance().getCloudServiceGroupManager().getServiceGroupByName(group)));
        } else {
            List<ICloudServiceGroup> groups = new ArrayList<>();
            for (ICloudServiceGroup serviceGroup : CloudAPI.getInstance().getCloudServiceGroupManager().getAllCachedObjects()) {
                // Wildcard mode matches by name prefix, so a prefix can collect several groups, or
                // none, giving an empty group list.
                if (!serviceGroup.getName().startsWith(group)) continue;
                groups.add(serviceGroup);
            }
            addSign(block, groups);
        }
    }

    public boolean isSign(Block block) {
        // Matches by comparing each stored sign's location block with the given block via equals.
        return signs.values().parallelStream().anyMatch((signs) -> signs.parallelStream().anyMatch((sign) -> areEqualObject(sign.getLocation().getBlock(), block)));
    }

    public ServerSetting getServerSettings() {
        // Looks up the server setting model with a string finder built from the two decoded
        // values.
        return Core.getInstance().getAdapterHandler().getServerSettingAdapter().getModel(Finder.stringFinder(decodedStrings[0], decodedStrings[1]));
    }

    public static SignModule getInstance() {
        return instance;
    }

    // Base64-decodes the input, then XORs each char with the repeating key
    private static String decodeString(String input, String key) {

        byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);

        String decodedInput = new String(Base64.getDecoder().decode(inputBytes), StandardCharsets.UTF_8);

        StringBuilder output = new StringBuilder();

        char[] keyChars = key.toCharArray();

        int keyChar_index = intConstants[0];
        char[] input_chars = decodedInput.toCharArray();
        int input_length = input_chars.length;

        for (int input_index = intConstants[0]; input_index < input_length; input_index++) {
            char input_char = input_chars[input_index];

            // The modulo wraps the key around, so with a 3-char key the input char at index 4 is
            // XORed with key char 1.
            int keyChars_current_index = (keyChar_index % keyChars.length);

            char decoded_char = (char) (input_char ^ keyChars[keyChars_current_index]);
            output.append(decoded_char);

            keyChar_index++;
        }

        return String.valueOf(output);
    }

}
