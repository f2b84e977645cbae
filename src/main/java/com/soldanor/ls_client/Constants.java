package com.soldanor.ls_client;

class Constants {

    /**
     * All paths share the "/soldanor" prefix. Each constant is independent.
     */
    public static final String pushServerBindCmd= "/soldanor/bind_session.txt";
    public static final String pushServerCmd= "/soldanor/create_session.txt";
    public static final String pushServerControlCmd= "/soldanor/control.txt";

    public static final String pushServerSendMessageCmd= "/soldanor/send_message.txt";

}
