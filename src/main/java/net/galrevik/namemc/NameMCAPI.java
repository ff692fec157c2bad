/*
 * Holds a profile repository and a server repository, set once through the constructor and exposed
 * through getters.
 */
package net.galrevik.namemc;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.galrevik.namemc.profile.ProfileRepository;
import net.galrevik.namemc.server.ServerRepository;

@Getter
@AllArgsConstructor
public class NameMCAPI {

    private final ProfileRepository profileRepository;
    private final ServerRepository serverRepository;
}
