package com.evsavia.HotSpotKey;

import android.os.Bundle;

import app.ui.AppBaseActivity;

 //*****CLASE USER MANAGEMENT ACTIVITY: Gestión de Usuarios Hotspot e Informes****
public class UserManagementActivity extends AppBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_management);
    }


}//Fin UserManagementActivity
