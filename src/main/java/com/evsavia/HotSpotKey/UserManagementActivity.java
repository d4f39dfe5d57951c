package com.evsavia.HotSpotKey;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

 //*****CLASE USER MANAGEMENT ACTIVITY: Gestión de Usuarios Hotspot e Informes****
public class UserManagementActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_management);
    }


}//Fin UserManagementActivity
