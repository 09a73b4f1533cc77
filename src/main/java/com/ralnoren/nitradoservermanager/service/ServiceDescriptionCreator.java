package com.ralnoren.nitradoservermanager.service;

import com.ralnoren.nitradoservermanager.R;
import com.ralnoren.nitradoservermanager.common.Utils;
import com.ralnoren.nitradoservermanager.main.MainActivity;

import net.ralnoren.api.services.Service;
import net.ralnoren.api.services.ServiceDetails;
import net.ralnoren.api.services.bouncers.Bouncer;
import net.ralnoren.api.services.cloudservers.CloudServer;
import net.ralnoren.api.services.gameservers.Gameserver;
import net.ralnoren.api.services.voiceservers.Voiceserver;
import net.ralnoren.api.services.webspaces.Webspace;

public class ServiceDescriptionCreator {
    public static ServiceDescription getDescription(MainActivity mainActivity, Service service) {
        ServiceDescription desc = new ServiceDescription();
        desc.setLine1(service.getTypeHuman());

        ServiceDetails details = service.getDetails();

        if(service instanceof Gameserver) {
            if(details.getGame() != null && details.getGame().equals("TS3 Music Bot")) {
                desc.setLine1("TS3 Music Bot");
                desc.setLine2(mainActivity.getAppContext().isDemoMode() ? Utils.genAddress(service.getId()) : details.getAddress());
                desc.setLine3("");
            } else {
                desc.setLine2(mainActivity.getAppContext().isDemoMode() ? Utils.genAddress(service.getId()) : details.getAddress());
                desc.setLine3(details.getGame());
            }
        } else if(service instanceof Voiceserver) {
            desc.setLine2(mainActivity.getAppContext().isDemoMode() ? Utils.genAddress(service.getId()) : details.getAddress());
            if(service.getStatus().equals(Service.Status.ACTIVE))
                desc.setLine3(mainActivity.getString(R.string.serviceListSlotCount, ((Voiceserver) service).getSlots()));
            else
                desc.setLine3("");
        } else if(service instanceof Bouncer) {
            // Fills the resource string with the number of bouncers and the maximum, e.g. 2
            // entries in getBouncers() and a maximum of 5 give the values 2 and 5.
            if(service.getStatus().equals(Service.Status.ACTIVE))
                desc.setLine2(mainActivity.getString(R.string.serviceListActiveBouncers, ((Bouncer) service).getBouncers().length, ((Bouncer) service).getMaxBouncer()));
            else
                desc.setLine2("");
            desc.setLine3("");
        } else if(service instanceof Webspace) {
            if(service.getStatus().equals(Service.Status.ACTIVE))
                desc.setLine2(((Webspace) service).getName());
            else
                desc.setLine2("");
            desc.setLine3("");
        } else if(service instanceof CloudServer) {
            // Details are shown for ACTIVE, SUSPENDED and SUSPENDING cloud servers; every other
            // status gets two empty lines.
            if(service.getStatus().equals(Service.Status.ACTIVE) || service.getStatus().equals(Service.Status.SUSPENDED) || service.getStatus().equals(Service.Status.SUSPENDING)) {
                CloudServer.Ip mainIp = null;
                if(mainActivity.getAppContext().isDemoMode()) {
                    desc.setLine2(Utils.genIp(service.getId()));
                } else if(((CloudServer) service).getIps() != null) {
                    for(CloudServer.Ip ip : ((CloudServer)service).getIps()) {
                        if(ip.isMainIp() && ip.getVersion() == 4) {
                            mainIp = ip;
                            break;
                        }
                    }

                    if(mainIp != null) {
                        desc.setLine2(mainIp.getAddress());
                    }
                }
                if(((CloudServer) service).getHardware() != null)
                    desc.setLine3(((CloudServer)service).getHardware().getRam() + " MB RAM, " + ((CloudServer)service).getHardware().getSsd() + " GB SSD");
            } else {
                desc.setLine2("");
                desc.setLine3("");
            }
        } else {
            desc.setLine2("");
            desc.setLine3("");
        }

        if(service.getComment() != null) {
            desc.setLine3(service.getComment());
        }

        return desc;
    }

    /**
     * Holds the three lines as plain strings. Each starts as null and holds only what
     * getDescription assigned.
     */
    public static class ServiceDescription {
        private String line1;
        private String line2;
        private String line3;

        public String getLine1() {
            return line1;
        }

        public void setLine1(String line1) {
            this.line1 = line1;
        }

        public String getLine2() {
            return line2;
        }

        public void setLine2(String line2) {
            this.line2 = line2;
        }

        public String getLine3() {
            return line3;
        }

        public void setLine3(String line3) {
            this.line3 = line3;
        }
    }
}
